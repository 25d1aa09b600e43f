package com.evrovan.map.mobile.engine.core;

// Delivers an overlay click at the given coordinate to a listener.
class OverlayClickTriger implements EventSource.Triger<Overlay.Listener> {
    /**
     * Fixed at click time, so every triger call passes this same coordinate.
     */
    final Coordinate coordinate;
    OverlayClickTriger(Coordinate coordinate) {
    this.coordinate = coordinate;
    }

    @Override
    public void triger(Overlay.Listener l) {
    l.onClick(coordinate);
    }
}
