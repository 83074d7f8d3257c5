/*
 * Plain top bar screen: title from the label, and back closes it.
 */
package com.pelravia.matkanumbersapp.Starline

import com.pelravia.matkanumbersapp.Utils.TopBarActivity

class Starline : TopBarActivity()
