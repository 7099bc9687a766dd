/*
 * Holds a text and a mbExchangeClient.ExChangeState, which start as an empty string and IDLE. Both
 * setters ignore null, so a field keeps its last value. clone copies both fields into a new
 * instance through those setters.
 */
package alnevia.immo.office.network;

import alnevia.immo.office.api.mbApi;

public class mbExchangeMessage implements Cloneable {
    public String text;
    public mbExchangeClient.ExChangeState state;

    public mbExchangeMessage(){
        setText("");
        setState(mbExchangeClient.ExChangeState.IDLE);
    }
    /**
     * Returns the runtime simple class name plus a dot, used as a log prefix; for example, clone
     * logs under "mbExchangeMessage.clone".
     */
    public String getClassName(){
        String result="";
        try {
            String name=getClass().getSimpleName();
            result=name+".";
        } catch (Exception e) {
            mbApi.logException("mbExchangeMessage.getClassName",e);
        }
        return result;
    }
    public void setText(String message){
        if(message!=null){
            this.text=message;
        }
    }
    public void setState(mbExchangeClient.ExChangeState state) {
        if(state != null) {
            this.state = state;
        }
    }
    @Override
    public mbExchangeMessage clone(){
        mbExchangeMessage result = new mbExchangeMessage();
        try {
            result.setState(this.state);
            result.setText(this.text);
        } catch (Exception e) {
            mbApi.logException(getClassName()+"clone",e);
        }
        return result;
    }
}
