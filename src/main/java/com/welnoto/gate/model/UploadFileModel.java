/*
 * Holds the name of the new image.
 */
package com.welnoto.gate.model;

import java.io.Serializable;

public class UploadFileModel implements Serializable {

    public String avatar; //新图像的名称
}
