/*
 * Base activity that inherits the translucent status bar and stack registration.
 */
package com.smart.plus.base;

public class BaseActivity extends TransStatusbarActivity {
}
