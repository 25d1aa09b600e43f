/*
 * Closes the License activity on any click by finishing it; the clicked view is ignored.
 */
package com.cyvaza.date.activity.register;

import android.view.View;

class LicenseCloseListener implements View.OnClickListener {
    final License license;

    LicenseCloseListener(License license) {
        this.license = license;
    }

    @Override
    public void onClick(View view) {
        license.finish();
    }
}
