package alnevia.immo.office.objects;

/**
 * Counts of pending changes of one object type of one application (a CountSyncObjects record).
 */
public class mbSyncObject
{
    public String applicationId;
    public String type;
    public Integer inserts;
    public Integer updates;
    public Integer deletes;
}
