/*
 * File chooser filter that shows directories plus files whose name starts with a chosen prefix and
 * ends in .data, compared case-insensitively, except pieces.data. accept splits the name at its
 * last dot with getStem and getExtension. Both return null when there is no dot or the dot is the
 * first or last character.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DotDataFileFilter extends FileFilter
{



private String stem = null;
private String fullDescription = null;

public DotDataFileFilter(String stem, String subDescription)
{
this.stem = stem;
// No space is inserted, so subDescription "Games " yields "Games (.data)".
this.fullDescription = subDescription + "(.data)";
} // DotDataFileFilter constructor


// accepts only .data files (and directories)
public boolean accept(File file)
{

String extension = null;
String stemWord = null;

if (file != null)
{
if (file.isDirectory())
return true;
else
{
if ((file.getName().toLowerCase()).equals("pieces.data")) // pieces data is not for "saves"!
return false;
stemWord = getStem(file);
extension = getExtension(file);
if (extension == null)
return false;
if (!(extension.equals("data")))
return false;
if (stemWord == null)
return false;
// Example with stem "game": "Game1.DATA" gives stem "game1" and extension "data", so it is
// accepted. ".data" has its dot first, so it gets a null extension and is rejected.
if (stemWord.startsWith (stem.toLowerCase()))
return true;
}

return false;
}
else
return false;
}

// The description of this filter.
public String getDescription()
{
return fullDescription;


} // getDescription


private String getExtension(File file)
{
String extension = null;
String name;
int indexPoint = 0;

if (file != null)
{
name = file.getName();
indexPoint = name.lastIndexOf(".");
// The dot must be neither the first nor the last character, so "x." and ".data" yield no
// extension.
if (indexPoint > 0 & indexPoint < (name.length() - 1))
extension = (name.substring((indexPoint + 1))).toLowerCase();
}
return extension;
} // getExtension


private String getStem(File file)
{
String stemWord = null;
String name;
int indexPoint = 0;

if (file != null)
{
name = file.getName();
indexPoint = name.lastIndexOf(".");
if (indexPoint > 0 & indexPoint < (name.length() - 1))
stemWord = ((name.substring(0, indexPoint)).toLowerCase()); 
}
return stemWord;
}
} // DotDataFileFilter
