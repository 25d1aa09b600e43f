/*
 * Abstract ActivityGroup base whose onCreate only passes the saved state on to the framework.
 */
package com.cyvaza.date;

import android.app.ActivityGroup;
import android.os.Bundle;

public abstract class AbstractMyActivityGroup extends ActivityGroup {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
}
