// Stand-in for the ad SDK's missing com.vm5.adplay.core.ResourceLoader: drives ResourceManager's
// downloads on the controller's looper and tells the controller when the common pack or an ad's
// images are ready (200 / 201) or failed (202 / 203).
package com.vm5.adplay.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vm5.adplay.Constants;

import java.util.HashMap;
import java.util.Map;

public class ResourceLoader implements Handler.Callback {

    private final Context context;
    private final Handler controllerHandler;
    private final ResourceManager resourceManager;
    // ad images still downloading
    private int pending = 0;

    public ResourceLoader(Context context, Handler controllerHandler) {
        this.context = context;
        this.controllerHandler = controllerHandler;
        this.resourceManager = new ResourceManager(context, new Handler(controllerHandler.getLooper(), this));
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void loadCommonResources() {
        resourceManager.initCommonResource();
    }

    // Keys are resource ids (-100 background, -102 icon, -103 tutorial), values their URLs.
    public void loadAdResources(HashMap<Integer, String> urls) {
        pending = urls.size();
        if (pending == 0) {
            controllerHandler.sendEmptyMessage(Constants.MSG_AD_RESOURCE_READY);
            return;
        }
        for (Map.Entry<Integer, String> entry : urls.entrySet()) {
            resourceManager.fetchResource(context, entry.getValue(), entry.getKey(), null,
                    resourceManager.idToName(entry.getKey()));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case Constants.MSG_COMMON_RESOURCE_LOADED:
                controllerHandler.sendEmptyMessage(Constants.MSG_COMMON_RESOURCE_READY);
                return true;
            case Constants.MSG_RESOURCE_LOADED:
                if (pending > 0 && --pending == 0) {
                    controllerHandler.sendEmptyMessage(Constants.MSG_AD_RESOURCE_READY);
                }
                return true;
            case Constants.MSG_RESOURCE_LOADED_FAILED:
                if (msg.arg1 == ResourceManager.RESOURCE_PACKAGE_RESOURCE_ID) {
                    controllerHandler.sendEmptyMessage(Constants.MSG_COMMON_RESOURCE_ERROR);
                } else if (pending > 0) {
                    // the first failure fails the ad; later answers for it are dropped
                    pending = 0;
                    controllerHandler.sendEmptyMessage(Constants.MSG_AD_RESOURCE_ERROR);
                }
                return true;
            default:
                return false;
        }
    }
}
