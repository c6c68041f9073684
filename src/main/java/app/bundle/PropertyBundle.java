package app.bundle;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

// A resource containing lists of text strings keyed by name.
// The entire resource bundle is loaded into memory.
// ${name} references in the values are replaced by the MIDlet's
// application property of that name, when it is defined.

// Format (read with DataInputStream):
//   int  <number of bundles>
//   then for each bundle:
//   UTF  <bundle name>
//   int  <number of values in bundle>
//   UTF  <value>, repeated <number of values> times



public class PropertyBundle 
{
  private Hashtable table = new Hashtable();
  /**
   * Reused for every value, so expandProperties must not run on two threads at once.
   */
  private StringBuffer tmpBuffer = new StringBuffer(10);
  
 ///////////////////////////////////// 
 /// load properties file
 /////////////////////////////////////  
 public boolean load(MIDlet midiApp, String fileName)
  throws IOException
  {
    String key,value;
    String[] strArray;
    InputStream in = getClass().getResourceAsStream(fileName);
    // A missing resource returns false and leaves the table unchanged.
    if ( in == null )
      return(false);
    
    DataInputStream dis = new DataInputStream(in);
    int bundleCount = dis.readInt();
    
    key = value = null;
    strArray = null;
    
    for (int i=0; i < bundleCount; i++ )
    {
      key = dis.readUTF();
      int stringCount = dis.readInt();
      strArray = new String[stringCount];
      for (int j=0; j < strArray.length; j++ )
      {
        String str = dis.readUTF();
        strArray[j] = expandProperties(midiApp, str);
      }
      
      // A repeated bundle name replaces the earlier array.
      table.put(key, strArray);
    }
    
    dis.close();
    return(true);
  }  
  
  
 ///////////////////////////////////// 
 /// Return array of strings 
 /////////////////////////////////////
  public String[] getStrings(String key)
  {
   // Gives null for an unknown key; the stored array itself is returned, so changes to it are seen
   // by later callers.
   return( (String[])table.get(key) );
  }
  
 ///////////////////////////////////// 
 /// expand resource property
 /////////////////////////////////////    
  private String expandProperties(MIDlet midiApp, String str)
  {
    int startPos=-1, endPos=-1, pos=0;
    String propName = null;
    tmpBuffer.setLength(0);
    
    while((startPos=str.indexOf("${",pos)) != -1)
    {
      tmpBuffer.append(str.substring(pos, startPos));
      // An unclosed "${" is copied as written and ends the scan.
      if( (endPos=str.indexOf("}",startPos)) == -1 ) 
      {
        tmpBuffer.append(str.substring(startPos));
        pos = str.length();
        break;
      }
      
      propName = str.substring(startPos+2,endPos);
      // unknown properties are kept as written
      if ((midiApp.getAppProperty(propName)) == null)
      {
       tmpBuffer.append(str.substring(startPos, endPos+1));
      }
      else
       tmpBuffer.append( midiApp.getAppProperty(propName) );

      // Scanning resumes after the '}', so "a${x}b" with property x = "1" becomes "a1b".
      pos = endPos + 1;
    }

    // text after the last property reference
    tmpBuffer.append(str.substring(pos));

    if ( tmpBuffer.length() == 0 ) 
    {
       return(str);
    }

    return(tmpBuffer.toString());
  }
  
  
  
}
