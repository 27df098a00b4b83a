/*
 * Base fragment over the support-library Fragment; it adds no behaviour of its own.
 */
package com.smart.plus.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
