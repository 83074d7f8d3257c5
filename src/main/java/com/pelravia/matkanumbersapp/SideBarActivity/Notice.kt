/*
 * Inherits everything from TopBarActivity, so only the top bar shows.
 */
package com.pelravia.matkanumbersapp.SideBarActivity

import com.pelravia.matkanumbersapp.Utils.TopBarActivity

class Notice : TopBarActivity()
