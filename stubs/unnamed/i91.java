// Stands in for a media library's looping media source (obfuscated outside code): loops its source.
package unnamed;

public class i91 {

    public final o91 source;

    public i91(o91 source) {
        this.source = source;
    }
}
