/*
 * Holds optional visibility, read-only and mandatory overrides for one control within a node, and
 * copies onto an mbFormControl only the flags that are set.
 */
package alnevia.immo.office.objects;

import alnevia.immo.office.vcl.mbFormControl;

public class ControlState
{
    public String controlId;
    public String nodeId;
    public String type;
    public Boolean isVisible = null;
    public Boolean isReadonly = null;
    public Boolean isMandatory = null;

    /**
     * A null flag means no override and the control keeps its current value; a null control is
     * ignored.
     */
    public void modifyStateOfControl( mbFormControl control )
    {
        if( control != null )
        {
            if( isVisible != null )
                control.visible = isVisible;
            if( isReadonly != null )
                control.readonly = isReadonly;
            if( isMandatory != null )
                control.mandatory = isMandatory;
        }
    }
}
