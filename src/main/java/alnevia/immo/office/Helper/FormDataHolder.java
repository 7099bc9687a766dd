/*
 * Plain data bag that groups a form's id and value id with its value file and revision file.
 */
package alnevia.immo.office.Helper;

import java.io.File;

public class FormDataHolder {
    public File formValueFile;
    public File formValueRevisionFile;
    public String formId;
    public String formValueId;
}
