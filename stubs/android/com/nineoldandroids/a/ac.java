/*
 * Stand-in under the obfuscated name the code imports for nineoldandroids' ValueAnimator (no registry
 * serves that build); it hands on to the real com.nineoldandroids.animation.ValueAnimator.
 * b(int[]) = ofInt, c = setDuration, e = setStartDelay, a(listener) = addUpdateListener /
 * addListener, a() = start, h() = getAnimatedValue. ac.b_2 is the update listener.
 */
package com.nineoldandroids.a;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class ac extends a_2 {
    final ValueAnimator valueAnimator;

    ac(ValueAnimator valueAnimator) {
        super(valueAnimator);
        this.valueAnimator = valueAnimator;
    }

    public static ac b(int... values) {
        return new ac(ValueAnimator.ofInt(values));
    }

    public void c(long duration) {
        valueAnimator.setDuration(duration);
    }

    public void e(long delay) {
        valueAnimator.setStartDelay(delay);
    }

    public void a(ValueAnimator.AnimatorUpdateListener listener) {
        valueAnimator.addUpdateListener(listener);
    }

    public void a(Animator.AnimatorListener listener) {
        valueAnimator.addListener(listener);
    }

    public void a() {
        valueAnimator.start();
    }

    public Object h() {
        return valueAnimator.getAnimatedValue();
    }

    public interface b_2 extends ValueAnimator.AnimatorUpdateListener {
        void a(ac animator);

        @Override
        default void onAnimationUpdate(ValueAnimator animation) {
            a(new ac(animation));
        }
    }
}
