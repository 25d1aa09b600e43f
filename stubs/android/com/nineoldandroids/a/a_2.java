/*
 * Stand-in under the obfuscated name the code imports for nineoldandroids' Animator (no registry
 * serves that build); it hands on to the real com.nineoldandroids.animation classes.
 * a_2.a_3 is the animator listener: a = start, b = cancel, c = end.
 */
package com.nineoldandroids.a;

import com.nineoldandroids.animation.Animator;

public class a_2 {
    final Animator animator;

    a_2(Animator animator) {
        this.animator = animator;
    }

    public interface a_3 extends Animator.AnimatorListener {
        void a(a_2 animator);

        void b(a_2 animator);

        void c(a_2 animator);

        @Override
        default void onAnimationStart(Animator animation) {
            a(new a_2(animation));
        }

        @Override
        default void onAnimationCancel(Animator animation) {
            b(new a_2(animation));
        }

        @Override
        default void onAnimationEnd(Animator animation) {
            c(new a_2(animation));
        }

        @Override
        default void onAnimationRepeat(Animator animation) {
        }
    }
}
