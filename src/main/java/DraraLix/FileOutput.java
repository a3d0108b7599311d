package DraraLix;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.StandardOpenOption;

/**
 * Writes text files for operations; a relative file name is taken in the folder of the
 * connection's Location property when one is given.
 */
public class FileOutput {

    /**
     * Writes the text as UTF-8. The mode is a .NET FileMode: 1 (CreateNew) fails when the file
     * exists, 2 (Create) replaces it. With bom, a byte order mark comes first.
     */
    public static void writeText(MetadataStore context, String text, String fileName, int mode, boolean bom) throws ConnectorException {
        File file = new File(fileName);
        ConnectionInfo connection = (ConnectionInfo) context.getObject("connection");
        String location = connection == null ? null : connection.getProperties().get("Location");
        // An absolute name, or a connection without Location, leaves the name as given, which then
        // resolves against the working directory.
        if (!file.isAbsolute() && location != null && !location.isEmpty()) file = new File(location, fileName);
        // Any mode other than 1 replaces an existing file; TRUNCATE_EXISTING drops old content
        // that is longer than the new text.
        OpenOption[] options = mode == 1
                ? new OpenOption[] { StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE }
                : new OpenOption[] { StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE };
        try {
            // Missing folders are made first, since writeString does not create them and would
            // fail.
            if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
            Files.writeString(file.toPath(), (bom ? "\uFEFF" : "") + text, StandardCharsets.UTF_8, options);
        } catch (IOException e) {
            throw new ConnectorException("", "Could not write the file " + file + ": " + e.getMessage(), e);
        }
    }
}
