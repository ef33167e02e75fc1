package a.a.a;

/**
 * The observer type of IActivityManager.clearApplicationUserData, looked up by reflection in
 * ActivityManagerCompat.
 */
public interface PackageDataObserver {
}
