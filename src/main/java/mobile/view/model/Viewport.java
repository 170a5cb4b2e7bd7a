package mobile.view.model;

/** The area a layer is shown in; the layers of this game draw on the whole screen. */
public final class Viewport {
}
