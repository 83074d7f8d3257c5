/*
 * Shows just the common top bar, titled by its activity label.
 */
package com.pelravia.matkanumbersapp.GaliDesawar

import com.pelravia.matkanumbersapp.Utils.TopBarActivity

class GaliDesawar : TopBarActivity()
