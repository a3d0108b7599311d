/*
 * Maps a numeric coder method id to a short coder name by testing exact equality against each
 * known id in turn.
 */
package DraraLix;

class CoderNameLookup
{
	public static String nameForMethodId(long methodId)
	{
		String coderName;
		// For example, id 3 yields "Delta" and id 33 yields "Lzma2"; the ids are all distinct, so
		// the order of tests does not matter.
		if (methodId == 3)
		{
			coderName = "Delta";
		}
		else if (methodId == 196865)
		{
			coderName = "Lzma";
		}
		else if (methodId == 50528515)
		{
			coderName = "BCJ";
		}
		else if (methodId == 50528539)
		{
			coderName = "BCJ2";
		}
		else if (methodId == 50528773)
		{
			coderName = "PPC";
		}
		else if (methodId == 50529025)
		{
			coderName = "Alpha";
		}
		else if (methodId == 50529281)
		{
			coderName = "IA64";
		}
		else if (methodId == 50529537)
		{
			coderName = "ARM";
		}
		else if (methodId == 50529797)
		{
			coderName = "M68";
		}
		else if (methodId == 50530049)
		{
			coderName = "ARMT";
		}
		else if (methodId == 50530309)
		{
			coderName = "Sparc";
		}
		else if (methodId == 197633)
		{
			coderName = "PPMD";
		}
		else if (methodId == 229121)
		{
			coderName = "Experimental";
		}
		else if (methodId == 262658)
		{
			coderName = "BZip2";
		}
		else if (methodId == 0)
		{
			coderName = "Copy";
		}
		else if (methodId == 262408)
		{
			coderName = "Deflate";
		}
		else if (methodId == 116459265)
		{
			coderName = "AES256";
		}
		else if (methodId == 33)
		{
			coderName = "Lzma2";
		}
		else
		{
			// unknown
			coderName = "";
		}
		// Unknown ids give an empty string, never null, so callers detect them by testing for
		// emptiness.
		return coderName;
	}

}
