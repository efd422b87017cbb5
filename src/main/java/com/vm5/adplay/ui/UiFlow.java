package com.vm5.adplay.ui;

import android.view.View;

import com.vm5.adplay.core.AdplayCentralController;

/**
 * Contains the 1. construction, 2. layout management 3. UI actions
 * of the ui cards
 */

public interface UiFlow {

    /**
     * Factory to construct the Intro card
     * **/
    public BaseAdplayCard initIntroCard();

    /**
     * Factory to construct the Ad card
     * **/
    public BaseAdplayCard initAdCard();

    /**
     * Factory to construct the poorNetwork card to remind the user poor network
     * **/
    public BaseAdplayCard initPoorNetworkCard();

    /**
     * Factory to construct the tutorial card
     * **/    
    public BaseAdplayCard initTutorialCard();
    
    /**
     * Factory to construct the End card
     * **/
    public BaseAdplayCard initEndCard();
    
    /**
     * Factory to construct the inside card
     * **/
     public BaseAdplayCard initInsideCard();
    
     /**
      * Factory to construct the intro exception card
      * **/
    public BaseAdplayCard initIntroExceptionCard();
    
    /**
     * Factory to construct the exception card
     * **/
    public BaseAdplayCard initExceptionCard();
    
    /**
     * Factory to construct the trial animation card
     * **/
    public BaseAdplayCard initTrialAnimationCard();
    

    /**
     * Performs a UI action, optionally with a parameter
     * **/
    public void performUIAction(int action);
    /**
     * The meaning of param depends on the action. For the auto-to-store timer actions in
     * SideTabUiFlow it is the delay in ms. Other actions ignore it.
     */
    public void performUIAction(int action, int param);

    /**
     * Sets the controller of the core
     * **/

    public void setCentralController(AdplayCentralController controller);
    /**
     * Sets up the UI and returns its layout
     */
    public View setup();

    /**
     * Sets the rendering view and the engineer view
     * **/
    public void setAdplayerView(AdplayView adplayerview);
    public void setEngineerView(View engineView);

    /**
     * used to release UI resource
     * **/
    public void release();
    
    public boolean isBackKeyEnabled();
    
}
