/*
 * Persistent list of known accounts, written to and read from users.xml in mbApi's data directory
 * with the Simple XML Persister, plus a separate user.login file whose first line holds the token
 * of the account to log in. Lookups go by user token. The list is a Vector reached through add,
 * insert, get and size, which log errors instead of throwing; size gives -1 when the list is null,
 * so loops bounded by it then run zero times.
 */
package alnevia.immo.office.objects;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Root(name = "alnevia.immo.office")
public class mbAccountList
{
	/**
	 * Serialized as the Accounts element; loadFromFile replaces this reference with the list read
	 * from disk.
	 */
	@ElementList(name = "Accounts")
	private Vector<mbAccount> list = null;
	
	@SuppressWarnings("unused")
    public mbAccountList()
	{
		try
		{
			this.list = new Vector<mbAccount>();
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "constructor", e );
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
			mbApi.logException( "mbAccountList.getClassName", e );
		}
		return sReturn;
	}

	public String getUserLoginID()
	{
		String sReturn = null;
		try
		{
			// The login file is read only when at least one account is known.
			if( this.size() > 0 )
			{
				File fUser = getUserLoginFile();
				if( fUser != null && fUser.exists() )
				{
					mbStringList listUser = new mbStringList();
					listUser.loadFromFile( fUser.getAbsolutePath() );
					// Only the first line is used; an empty file gives null.
					if( listUser.size() > 0 )
						sReturn = listUser.get( 0 );
				}
			}
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "getUserLoginID", e );
		}
		return sReturn;
	}

	public File getUserLoginFile()
	{
		File fReturn = null;
		try
		{
			// Returns null while mbApp has no context.
			if( mbApp.getContext() != null )
			{
				File dataDir = mbApi.getDataDirectory();
				fReturn = new File ( dataDir.getAbsolutePath() + "/user.login" );
			}
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "getUserLoginFile", e );
		}
		return fReturn;
	}

    /**
     * Writes the login file as a single line, the account's token, which getUserLoginID then reads
     * back; false when the path or account is missing or the write fails.
     */
    public boolean saveLoginFile( mbAccount acc )
    {
        boolean bReturn = false;
        try
        {
            File userLogin = getUserLoginFile();
            if( userLogin != null && acc != null )
            {
                mbStringList list = new mbStringList();
                list.add( acc.userToken );
                bReturn = list.saveToFile( userLogin.getAbsolutePath() );
            }
        }
        catch( Exception e )
        {
            mbApi.logException( getClassName() + "writeUserLoginFile", e );
        }
        return bReturn;
    }

	public ArrayList<String> getUserNames()
	{
		ArrayList<String> sReturn = new ArrayList<String>();
		try
		{
			for( int i = 0; i < this.size(); i++ )
				sReturn.add( this.get( i ).userName );
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "getUserNames", e );
		}
		return sReturn;
	}
	
	public mbAccount getAccountByUserToken( String userToken )
	{
		mbAccount accReturn = null;
		try
		{
			if( mbUtilis.hasContent( userToken ) )
			{
				for( int i = 0; i < this.size(); i++ )
				{
					mbAccount account = this.get( i ); 
					// Returns the first account whose non-empty token equals the given one by
					// mbUtilis.isEqual; empty input returns null without scanning.
					if( mbUtilis.hasContent( account.userToken ) && mbUtilis.isEqual( account.userToken, userToken ) )
					{
						accReturn = account;
						break;
					}
				}
			}
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "getAccountByUserToken", e );
		}
		return accReturn;
	}
	
	/**
	 * Matches by token only, so an account with the same name but another token counts as unknown.
	 */
	public boolean isKnownUser( mbAccount mbAccount )
	{
		boolean bReturn = false;
		try
		{
			if( mbAccount != null )
			{
				mbAccount searchAccount = getAccountByUserToken( mbAccount.userToken );
				if( searchAccount != null )
					bReturn = true;
			}
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "isKnownUser", e );
		}
		return bReturn;
	}
	
	public File getUserAccountsFile()
	{
		File fReturn = null;
		try
		{
            File dataDir = mbApi.getDataDirectory();
            if( dataDir != null )
			{
                String dirPath = dataDir.getAbsolutePath();
                fReturn = new File( dirPath + "/users.xml" );
			}
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "getUserAccountsFile", e );
		}
		return fReturn;
	}
	
	public void saveToFile()
	{
		try
		{
			File f = getUserAccountsFile();
			if( f != null )
			{
				// Writes the whole list with each account's non-transient fields; failures are
				// logged and not reported to the caller.
				mbApi.logMessage( getClassName() + "saveToFile", f.getAbsolutePath() );
        	    Persister persister = new Persister();
            	persister.write( this, f );
			}
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "saveToFile", e );
		}		
	}
	
	public boolean loadFromFile( String path )
	{
		boolean bReturn = false;
		try
		{
			mbApi.logMessage( getClassName() + "loadFromFile", path );
			if( mbUtilis.hasContent( path ) )
			{
                File f = new File( path );
				if( f.exists() )
				{
					Persister persister = new Persister();
					// The false argument turns off strict mode, so XML elements without a matching
					// field are skipped instead of failing the read.
					mbAccountList accountList = persister.read( mbAccountList.class, f, false );
					// A file holding zero accounts is treated like a missing one: the current list
					// stays and the result is false.
					if( accountList != null && accountList.list != null && accountList.size() > 0 )
					{
						bReturn = true;
						this.list = accountList.list;
					}
				}
			}
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "loadFromFile", e );
		}		
		return bReturn;
	}
	
	public void add( mbAccount account )
	{
		try
		{
			if( account != null )
				this.list.add( account );
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "add", e );
		}
	}
	
	public int size()
	{
		// -1 marks a null list; callers loop with i < size(), which then does nothing.
		int iReturn = -1;
		try
		{
			iReturn = this.list.size();
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "size", e );
		}
		return iReturn;
	}
	
	public mbAccount get( int index )
	{
		mbAccount accReturn = null;
		try
		{
			// An out-of-range index is logged and gives null.
			accReturn = this.list.get( index );
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "get", e );
		}
		return accReturn;
	}
	
	public void insert( mbAccount account, int index )
	{
		try
		{
			// insertElementAt shifts later accounts up by one; an index past the size is logged
			// and nothing is inserted.
			if( account != null )
				this.list.insertElementAt( account, index );
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "insert", e );
		}
	}
	
	public void printAttributes()
	{
		try
		{
			if( this.list != null )
			{
				// Joins every account's attribute dump, each followed by an extra newline, into
				// one log message.
				String text = "";
				for( int i = 0; i < this.size(); i++ )
					text += this.get( i ).getAttributes() + "\n";
				
				mbApi.logMessage( getClassName() + "printAttributes", text );
			}
		}
		catch( Exception e )
		{
			mbApi.logException( getClassName() + "printAttributes", e );
		}		
	}
}
