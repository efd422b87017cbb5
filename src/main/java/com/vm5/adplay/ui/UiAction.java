/*
 * Shared integer codes for the UI flow, plus the card lifecycle calls startCard, endCard and
 * release. Action codes 1000–1019 are inputs to performUIAction. MSG_UI_ codes 2000–2007 are the
 * what of handler messages. EXIT_TYPE_ and TOSTORE_TYPE_ values travel in arg1 to tell where an
 * exit or store request came from.
 */
package com.vm5.adplay.ui;

public interface UiAction {
    /* UI actions configuration */
    public final static int	UI_ACTION_ROOT_TOSTORE = 1000;    
    public final static int	UI_ACTION_ROOT_EXIT = 1001;

    public final static int UI_ACTION_INTRO_START = 1002;
    public final static int UI_ACTION_INTRO_FIRST_CLICK = 1003;
    public final static int UI_ACTION_INTRO_END = 1004;
    public final static int UI_ACTION_TRIAL_ANIMATION_START = 1005;
    public final static int	UI_ACTION_ENDCARD_TOSTORE = 1006;
    public final static int UI_ACTION_ENDCARD_AUTO_TOSTORE_TIMER = 1007;
    public final static int	UI_ACTION_START_PLAYING = 1008;
    public final static int UI_ACTION_POORNET_START = 1009;
    public final static int UI_ACTION_POORNET_END = 1010;
    public final static int UI_ACTION_BADNET_START = 1011;
    public final static int UI_ACTION_INTROEXCEPTION_TOSTORE = 1012;  
    public final static int UI_ACTION_INTROEXCEPTION_EXIT = 1013;
    public final static int UI_ACTION_EXCEPTION_TOSTORE = 1014;
    public final static int UI_ACTION_EXCEPTION_EXIT = 1015;
    public final static int UI_ACTION_ENDCARD_START = 1016;
    public final static int UI_ACTION_EXCEPTION_AUTO_TOSTORE_TIMER = 1017;
    public final static int UI_ACTION_INTROEXCEPTION_AUTO_TOSTORE_TIMER = 1018;
    /**
     * Unlike the other actions, SideTabUiFlow handles this one without a message, sending a
     * tracking ping once per flow instance.
     */
    public final static int UI_ACTION_IS_GOING_TO_STORE = 1019;

    /* UI message configuration */
    public final static int MSG_UI_TOSTORE = 2000;
    public final static int	MSG_UI_EXIT	= 2001;
    public final static int MSG_UI_INTRO_START = 2002;
    public final static int MSG_UI_INTRO_END = 2003;
    public final static int MSG_UI_PLAY_START = 2004;
    public final static int MSG_UI_INTRO_CLICK = 2005;
    public final static int MSG_UI_FINISH = 2006;
    
    public final static int MSG_UI_CUSTOME = 2007;

    /* for exit method */
    public final static int	EXIT_TYPE_ROOT = 1;
    /**
     * Exit and store source types use the same number for the same source, so 3 means an end-card
     * click in both sets. Exit types add 10 for the back key, which has no store counterpart.
     */
    public final static int	EXIT_TYPE_INTRO_CLICK = 2;
    public final static int	EXIT_TYPE_END_CLICK	= 3;
    public final static int	EXIT_TYPE_INTROEXCEPTION_CLICK = 4;
    public final static int	EXIT_TYPE_EXCEPTION_CLICK = 5;
    public final static int	EXIT_TYPE_END_AUTO = 6;
    public final static int EXIT_TYPE_INTROEXCEPTION_AUTO = 7;
    public final static int EXIT_TYPE_EXCEPTION_AUTO = 8;
    public final static int EXIT_TYPE_INTRO_AUTO = 9;
    public final static int EXIT_TYPE_BACK_KEY = 10;
    
    /* for tostore method */
    public final static int TOSTORE_TYPE_ROOT = 1;
    public final static int TOSTORE_TYPE_INTRO_CLICK = 2;
    public final static int TOSTORE_TYPE_END_CLICK = 3;
    public final static int TOSTORE_TYPE_INTROEXCEPTION_CLICK = 4;
    public final static int TOSTORE_TYPE_EXCEPTION_CLICK = 5;
    public final static int	TOSTORE_TYPE_END_AUTO = 6;
    public final static int TOSTORE_TYPE_INTROEXCEPTION_AUTO = 7;
    public final static int TOSTORE_TYPE_EXCEPTION_AUTO = 8;
    public final static int TOSTORE_TYPE_INTRO_AUTO = 9;
    
    /**
     * Sits above every MSG_UI_ value defined here, the highest being 2007.
     */
    public final static int MSG_UI_MAX = 2100;
    
    /**
     * These start at 0 and overlap the exit and store type numbers, so they cannot be told apart
     * from them by value alone.
     */
    public static final int CUSTOMER_SPECIFIC_IMP = 0;
    public static final int CUSTOMER_SPECIFIC_INTRO_PLAY = 1;
    public static final int CUSTOMER_SPECIFIC_INTRO_EXIT = 2;
    
    /**
     * SideTabUiFlow calls startCard on the intro card for UI_ACTION_INTRO_START and endCard for
     * UI_ACTION_INTRO_END.
     */
    public void startCard();
    
    public void endCard();

    public void release();

}
