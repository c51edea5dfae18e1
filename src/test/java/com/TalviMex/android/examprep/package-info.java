/**
 * The app's tests draw with the host's native graphics, as a phone does: text and views take
 * their real sizes. (All of them share one sandbox, so that the app's native library is loaded
 * once, as the JVM allows.)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.TalviMex.android.examprep;

import org.robolectric.annotation.GraphicsMode;
