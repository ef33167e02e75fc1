/*
 * An Interpolator for view animations; the two constructor values fix the curve for every input.
 */
package app.master.boostmaster.view;

import android.view.animation.Interpolator;

/**
 * Rises from 0, overshoots 1 and swings back and forth around it until it settles: a cosine of
 * the given frequency (radians per unit of input) whose swing shrinks by e^(-input / damping).
 * A smaller damping settles sooner.
 */
public class ElasticInterpolator implements Interpolator {
    private final double damping;
    private final double frequency;

    public ElasticInterpolator(double damping, double frequency) {
        this.damping = damping;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float input) {
        // At input 0 this is 1 - 1·1 = 0; with damping 0.2 and frequency 10, input 1 gives 1 -
        // e^(-5)·cos 10 ≈ 1.0057.
        return (float) (1 - Math.exp(-input / damping) * Math.cos(frequency * input));
    }
}
