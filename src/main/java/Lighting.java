/**
 * Marker interface implemented by the board classes; it declares no members.
 */
public interface Lighting
{
} // Lighting
