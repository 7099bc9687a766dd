/*
 * A single shared registry of ControlState objects, grouped first by node id and then by control
 * id. Both keys are lowercased on every put and get, so lookups ignore case. States are added one
 * at a time, read per control, per node or all together, and dropped together by clearAllStates.
 */
package alnevia.immo.office.objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ProcessStates
{
    private static ProcessStates ourInstance = new ProcessStates();
    /**
     * Outer key is the lowercased node id; inner key is the lowercased control id.
     */
    private HashMap<String, HashMap<String, ControlState>> statesOfProcesses = new HashMap<>();

    private ProcessStates() {}

    public static ProcessStates getInstance()
    {
        return ourInstance;
    }

    public void addControlStateToProcessWithNodeId( ControlState controlState, String _nodeId )
    {
        // Calls with a null state, control id or node id are ignored. A later state with the same
        // control id under the same node replaces the earlier one, e.g. ids Name and NAME share
        // one slot.
        if( controlState != null && controlState.controlId != null && _nodeId != null )
        {
            HashMap<String, ControlState> controlStateHashMap = statesOfProcesses.get( _nodeId.toLowerCase() );
            if( controlStateHashMap != null )
                controlStateHashMap.put( controlState.controlId.toLowerCase(), controlState );
            else {
                controlStateHashMap = new HashMap<String, ControlState>();
                statesOfProcesses.put( _nodeId.toLowerCase(), controlStateHashMap );
                controlStateHashMap.put( controlState.controlId.toLowerCase(), controlState );
            }
        }
    }

    public ControlState getControlStateForControl( String _controlId, String _nodeId )
    {
        ControlState controlState = null;
        if( _controlId != null && _nodeId != null )
        {
            HashMap<String, ControlState> map = statesOfProcesses.get(_nodeId.toLowerCase());
            if (map != null) {
                controlState = map.get( _controlId.toLowerCase() );
            }
        }
        return controlState;
    }

    public Collection<ControlState> getStatesOfProcessWithId( String _nodeId )
    {
        if( _nodeId != null )
        {
            HashMap<String, ControlState> map = statesOfProcesses.get( _nodeId.toLowerCase() );
            if( map != null )
                return map.values();
        }
        // Null, not an empty collection, for a null or unknown node id.
        return null;
    }

    public Collection<ControlState> getAllStates()
    {
        // Copies into a new list, so the result does not change when states are added or cleared
        // afterwards.
        ArrayList<ControlState> listState = new ArrayList<ControlState>();
        for( HashMap<String, ControlState> controlStateHashMap : statesOfProcesses.values() )
            listState.addAll( controlStateHashMap.values() );

        return listState;
    }

    public void clearAllStates()
    {
        statesOfProcesses.clear();
    }
}
