// Stand-in for the photo-editor library (not served): what a change on the picture was.
package ja.burhanrashid52.photoeditor;

public enum ViewType {
    BRUSH_DRAWING, TEXT, IMAGE, EMOJI
}
