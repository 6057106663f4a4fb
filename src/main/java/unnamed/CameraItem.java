package unnamed;

/** The camera tile at the head of the picker's grid. */
public class CameraItem extends MediaItem {
}
