// Stand-in for the lzy image picker library: the picture entry the app passes around, with the
// fields the app reads and writes. Two entries are equal when their paths are equal.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    /** Local file path or http URL of the picture. */
    public String path;
    /** Server id of an album photo. */
    public int photoId;
    /** Caption of an album photo. */
    public String content;
    /** Review status of an album photo (-2 shows the status label). */
    public int status;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageItem)) return false;
        String other = ((ImageItem) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
