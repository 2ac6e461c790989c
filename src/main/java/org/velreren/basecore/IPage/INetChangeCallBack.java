/*
 * Callback that receives a hasNet flag when the network state changes.
 */
package org.velreren.basecore.IPage;

public interface INetChangeCallBack {

    void onNetWorkChange(boolean hasNet);
}
