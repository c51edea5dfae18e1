// Stand-in for the Facebook SDK's CallbackManager, which cannot be had or reached here. The app
// passes its onActivityResult calls to it; it hands each to the callback registered for that
// request code (see internal.CallbackManagerImpl).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
