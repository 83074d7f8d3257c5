/*
 * Screen that has only the shared top bar and its back button.
 */
package com.pelravia.matkanumbersapp.Dashboard

import com.pelravia.matkanumbersapp.Utils.TopBarActivity

class DemoDashboard : TopBarActivity()
