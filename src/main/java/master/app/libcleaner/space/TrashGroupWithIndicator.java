/*
 * Abstract TrashGroup that adds an expand flag, mIsExpand.
 */
package master.app.libcleaner.space;

public abstract class TrashGroupWithIndicator extends TrashGroup {

	boolean mIsExpand;
	TrashGroupWithIndicator(TrashGroup parent) {
		super(parent);
	}

}
