/*
 * Stand-in for the pull-to-refresh library's refresh listener, under the obfuscated name the code
 * imports (no registry serves that build). a(View) is called with the pulled view when a refresh starts.
 */
package uk.co.senab.actionbarpulltorefresh.library.a;

import android.view.View;

public interface b_2 {
    void a(View view);
}
