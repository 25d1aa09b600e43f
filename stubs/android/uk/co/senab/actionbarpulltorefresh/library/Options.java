/*
 * Stand-in for the pull-to-refresh library's options (no registry serves that library). Built by
 * Options.Builder: scrollDistance(distance) sets how far in pixels a pull must go past the touch
 * slop before a refresh starts, build() builds.
 */
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {
    final float pullDistance;

    Options(float pullDistance) {
        this.pullDistance = pullDistance;
    }

    public static class Builder {
        private float pullDistance;

        public Builder scrollDistance(float pullDistance) {
            this.pullDistance = pullDistance;
            return this;
        }

        public Options build() {
            return new Options(pullDistance);
        }
    }
}
