/*
 * Stand-in for the outside framework's base fragment: a plain platform Fragment.
 */
package com.insthub.BeeFramework.d;

import android.app.Fragment;

public class a extends Fragment {
}
