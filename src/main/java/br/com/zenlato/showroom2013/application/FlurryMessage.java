package br.com.zenlato.showroom2013.application;

/**
 * Model class for Flurry Analytics data dispatcher.
 */
public final class FlurryMessage {

    /**
     * Value of flurry message parameter, for example '60LM'.
     */
    private String mMessageValue;

    /**
     * Key of value flurry message parameter, for example 'Size_click'.
     */
    private String mMessageKey;

    /**
     * Name of the event, for example 'Rotate_button_clicked'.
     */
    private String mMessageEvent;

    /**
     * Arguments are in the order value, key, event, which differs from the order the fields are
     * declared in.
     */
    public FlurryMessage (String messageValue, String messageKey, String messageEvent){
        mMessageValue = messageValue;
        mMessageKey = messageKey;
        mMessageEvent = messageEvent;
    }

    /**
     * Empty constructor; all three fields stay null until the setters are called.
     */
    public FlurryMessage () { }

    public String getMessageValue() {
        return mMessageValue;
    }

    public String getMessageKey() {
        return mMessageKey;
    }

    public void  setMessageKey (String messageKey){
        this.mMessageKey = messageKey;
    }

    public void  setMessageValue (String messageValue){
        this.mMessageValue = messageValue;
    }

    public String getMessageEvent() {
        return mMessageEvent;
    }

    public void  setMessageEvent (String messageEvent){
        this.mMessageEvent = messageEvent;
    }
}
