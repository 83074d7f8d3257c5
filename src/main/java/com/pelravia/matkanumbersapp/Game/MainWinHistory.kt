/*
 * Screen showing only the shared top bar and a back button.
 */
package com.pelravia.matkanumbersapp.Game

import com.pelravia.matkanumbersapp.Utils.TopBarActivity

class MainWinHistory : TopBarActivity()
