/*
 * Lists the music resource filenames, currently one MIDI file.
 */
package unnamed;

public class MusicResources {
    public static final String[] MUSIC_FILES = {
        "background.mid"
    };
}
