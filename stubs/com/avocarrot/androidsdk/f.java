package com.avocarrot.androidsdk;

import java.util.List;

/**
 * Stand-in for the Avocarrot SDK's load listener: a(list) loaded, a(error) failed, b() clicked.
 */
public class f {
    public void a(List<CustomModel> ads) {
    }

    public void a(AdError error) {
    }

    public void b() {
    }
}
