// Stand-in for the Valriria ad SDK's missing com.valriria.ValririaNativeADListener: what a native
// ad tells the app about its load.
package com.valriria;

public interface ValririaNativeADListener {
    void onReceived(String message);

    void onFailReceived(String message);
}
