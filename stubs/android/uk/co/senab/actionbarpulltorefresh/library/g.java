/*
 * Stand-in for the pull-to-refresh library's options, under the obfuscated name the code imports
 * (no registry serves that build). Built by g.a_2: a(distance) sets how far in pixels a pull must go
 * past the touch slop before a refresh starts, a() builds.
 */
package uk.co.senab.actionbarpulltorefresh.library;

public class g {
    final float pullDistance;

    g(float pullDistance) {
        this.pullDistance = pullDistance;
    }

    public static class a_2 {
        private float pullDistance;

        public a_2 a(float pullDistance) {
            this.pullDistance = pullDistance;
            return this;
        }

        public g a() {
            return new g(pullDistance);
        }
    }
}
