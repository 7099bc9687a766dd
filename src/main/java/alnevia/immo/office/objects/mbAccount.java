/*
 * One user account stored in XML under a User root: the user name as an attribute, and token,
 * company, address, activation key and last sync time as optional elements, while password and
 * backend configuration stay in memory only. The user token names the account's folder under
 * mbApi's storage directory, and every folder and file getter builds its path from that folder,
 * returning null when the token is empty or storage is unavailable. Most methods catch their own
 * exceptions, log them with a class-name prefix and return a default instead of throwing.
 */
package alnevia.immo.office.objects;

import java.io.File;
import java.util.Date;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "User")
public class mbAccount implements Cloneable
{
	@Attribute(required = false)
	public String userName = null;
	
	@Element(required = false)
	public String userToken = null;

	@Element(required = false)
	public String company = null;
	
	@Element(required = false)
	public String street = null;
	
	@Element(required = false)
	public String zipCode = null;

	@Element(required = false)
	public String city = null;
	
	@Element(required = false)
	public String activationKey = null;
	
	/**
	 * Last sync moment in milliseconds since the epoch, as getLastSyncDate turns it into a Date;
	 * null means no value, and the Last-Sync line is then left out of getAttributes.
	 */
	@Element(required = false)
	public Long lastSync = null;
	
	/**
	 * Transient fields are skipped by the XML persister, so the password is not written to the
	 * accounts file.
	 */
	@Transient
	public String password = null;
	
	@Transient
    public String userBackendConfiguration = null;

	public mbAccount()
	{
		// Text fields start as empty strings rather than null, so the attribute dump prints empty
		// values; lastSync and userBackendConfiguration stay null.
		try
		{
			this.userName = "";
			this.userToken = "";
			this.company = "";
			this.street = "";
			this.zipCode = "";
			this.city = "";
			this.activationKey = "";
			this.password = "";
			this.lastSync = null;
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "constructor", e );
		}
	}
	
	/**
	 * Copies the profile fields from another account but leaves userToken, password and
	 * userBackendConfiguration untouched, so this account keeps its own folder. A null argument
	 * changes nothing.
	 */
	public void update( mbAccount account )
	{
		try
		{
			if( account != null )
			{
				this.userName = account.userName;
				this.company = account.company;
				this.street = account.street;
				this.zipCode = account.zipCode;
				this.city = account.city;
				this.activationKey = account.activationKey;
				this.lastSync = account.lastSync;
			}
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "update", e );
		}
	}
	
	private String getClassName()
	{
		String sReturn = "";
		try
		{
			sReturn = this.getClass().getSimpleName() + ".";
		}
		catch( Exception e )
		{
			mbApi.logException( "mbAccount.getClassName", e );
		}
		return sReturn;
	}

    public File getDirectoryUser()
    {
        File fReturn = null;
        try
        {
            // The token is both the guard and the folder name, e.g. token abc under storage /s
            // gives the folder /s/abc/.
            if( mbUtilis.hasContent( this.userToken ) )
            {
                String userToken = this.userToken;
                if( mbUtilis.hasContent( userToken ) )
                {
                    File dataDir = mbApi.getStorageDirectory();
                    // Null storage gives null rather than a relative path.
                    if( dataDir != null )
                    {
                        String storageDirectory = dataDir.getAbsolutePath();
                        fReturn = new File( storageDirectory + "/" + userToken + "/" );
                    }
                }
            }
        }
        catch( Exception e )
        {
            mbApi.logException(getClassName() + "getDirectoryUser", e);
        }
        return fReturn;
    }

    /**
     * Resolves a named subfolder of the user folder, e.g. forms gives storage/token/forms/; an
     * empty name or a missing user folder gives null. Only the path is built; no folder is created
     * here.
     */
    private File getDirectory (String name)
    {
        File fReturn = null;
        try
        {
            if( mbUtilis.hasContent( name ) )
            {
                File dirUser = getDirectoryUser();
                if( dirUser != null )
                    fReturn = new File( dirUser.getAbsolutePath() + "/" + name + "/" );
            }
        }
        catch( Exception e )
        {
            mbApi.logException(getClassName() + "getDirectory", e);
        }
        return fReturn;
    }

	public File getDirectoryForms()
	{
	    return getDirectory( "forms" );
	}
	
	public File getDirectoryFormValueRevisions()
	{
	    return getDirectory( "form-value-revisions" );
	}
	
	public File getDirectoryFormValues()
	{
	    return getDirectory( "form-values" );
	}
	
	public File getDirectoryAttachments()
	{
	    return getDirectory( "attachments" );
	}

	public File getDirectoryTracking()
    {
        return getDirectory( "tracking" );
    }
	
	public File getDirectoryText()
	{
	    return getDirectory( "text" );
	}

    public File getDirectoryItems()
    {
        return getDirectory( "items" );
    }

    public File getDirectoryObjects()
    {
        return getDirectory( "objects" );
    }

    public File getDirectorySettings()
    {
        return getDirectory( "settings" );
    }

    public File getAttachmentSyncObjectsFile()
    {
        File fReturn = null;
        try
        {
            // Uses the same attachments folder that getDirectoryAttachments returns.
            File dirAttachments = getDirectory( "attachments" );
            if( dirAttachments != null )
            {
                fReturn = new File( dirAttachments.getAbsolutePath() + "/attachmentsSyncObjects.xml" );
            }
        }
        catch( Exception e )
        {
            mbApi.logException( getClassName() + "getAttachmentsSyncObjectsFile", e );
        }
        return fReturn;
    }

    @SuppressWarnings("unused")
    public File getBackendConfiguration()
    {
        File fReturn = null;
        try
        {
            File dirSetting = getDirectorySettings();
            if( dirSetting != null )
                fReturn = new File( dirSetting.getAbsolutePath() + "/backend.xml" );
        }
        catch( Exception e )
        {
            mbApi.logException( getClassName() + "getBackendConfiguration", e );
        }
        return fReturn;
    }

    public File getBackendJobs()
    {
        File fReturn = null;
        try
        {
            File dirSetting = getDirectorySettings();
            if( dirSetting != null )
                fReturn = new File( dirSetting.getAbsolutePath() + "/backend-jobs.xml" );
        }
        catch( Exception e )
        {
            mbApi.logException( getClassName() + "getBackendJobs", e );
        }
        return fReturn;
    }
	
	public File getDirectoryLogs()
	{
	    return getDirectory( "logs" );
	}
	
	public File getDirectoryJobs()
	{
		return getDirectory( "jobs" );
	}

	public File getDirectoryImages()
	{
	    return getDirectory( "images" );
	}
	
	public File getFavoriteFile()
	{
		File fReturn = null;
		try
		{
			File dirUser = getDirectoryUser();
			if( dirUser != null )
				fReturn = new File( dirUser.getAbsolutePath() + "/favorites.txt" );
		}
		catch( Exception e )
		{
			mbApi.logException(getClassName() + "getFavoriteFile", e);
		}
		return fReturn;
	}
	
	public File getAppUpdateFile()
	{
		File fReturn = null;
		try
		{
			File dirUser = getDirectoryUser();
			if( dirUser != null )
				fReturn = new File( dirUser.getAbsolutePath() + "/app-update.xml" );
		}
		catch( Exception e )
		{
			mbApi.logException(getClassName() + "getAppUpdateFile", e);
		}
		return fReturn;
	}
	
	public boolean isActivate()
	{
		// Only the token length is checked, not its characters.
		boolean bReturn = false;
		try
		{
			// An activated account holds a 36 character (GUID) token
			if( this.userToken != null && this.userToken.length() == 36 )
				bReturn = true;
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "isActivate", e );
		}
		return bReturn;
	}
	
	/**
	 * Builds a multi-line key: value dump of the account for the log; null fields print as null,
	 * and the Last-Sync line appears only when lastSync is set.
	 */
	public String getAttributes()
	{
		String sReturn = "";
		try
		{
			StringBuilder builder = new StringBuilder();
			builder.append( "Activation-Key: " + this.activationKey + "\n" );
			builder.append( "City: " + this.city + "\n" );
			builder.append( "Company: " + this.company + "\n" );
			builder.append( "Street: " + this.street + "\n" );
			builder.append( "User-Name: " + this.userName + "\n" );
			builder.append( "User-Token: " + this.userToken + "\n" );
			builder.append( "ZIP-Code: " + this.zipCode + "\n" );
			
			if( this.lastSync != null )
				builder.append( "Last-Sync: " + mbUtilis.getDateString( new Date( this.lastSync ) ) + "\n" );
			
			sReturn = builder.toString();
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "getAttributes", e );
		}
		return sReturn;
	}
	
	public Date getLastSyncDate()
	{
		Date dReturn = null;
		try
		{
			if( this.lastSync != null )
				dReturn = new Date( this.lastSync );
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "getLastSyncDate", e );
		}
		return dReturn;
	}
	
	public String getLastSyncDateString()
	{
		String sReturn = "";
		try
		{
			// When lastSync is unset, null is handed on to mbUtilis.getDateString.
			sReturn = mbUtilis.getDateString( getLastSyncDate() );
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "getLastSyncDateString", e );
		}
		return sReturn;
	}
	
	public void printAttributes()
	{
		try
		{
			mbApi.logMessage( getClassName() + "printAttributes", getAttributes() );
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "printAttributes", e );
		}
	}
	
	/**
	 * Shallow copy through Object.clone, which works because the class implements Cloneable; the
	 * String and Long fields are shared, and those types are immutable. Returns null if cloning
	 * fails.
	 */
	public mbAccount cloneObject()
	{
		mbAccount accReturn = null;
		try
		{
			accReturn = (mbAccount)this.clone();
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "cloneObject", e );
		}
		return accReturn;
	}
}
