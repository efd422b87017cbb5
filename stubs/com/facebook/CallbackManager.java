// Stand-in for the Facebook SDK's CallbackManager, which hands activity results to the SDK. The
// stand-ins start no activity for a result (login completes in place, sharing goes through a
// chooser), so no result is theirs.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
