/*
 * Describes a finished image upload, received as a staff chat message. It carries small, big and
 * source image strings with their lengths, the file identity and name, the file source, the source
 * dimensions, and a client file id. It holds data and accessors only. toString prints every own
 * field and then the inherited ReceiveMessage fields for logging.
 */
package com.landaria.echatsdk.connect.model.receive;

public class MT865ImageUploadSuccessfulMessage extends StaffChatMessage {

  private String smallImg;
  private String bigImg;
  private String sourceImg;
  /**
   * The three lengths are primitive longs, so an absent key reads as 0 rather than null, and a
   * real 0 length looks the same as a missing one.
   */
  private long bigLenth;
  private long smallLenth;
  private long sourceLenth;
  private String fileIdentity;
  private String fileName;
  /**
   * The explicit 0 equals the primitive default, so a reply without fileSource and a reply sending
   * 0 produce the same value.
   */
  private int fileSource = 0;  // 文件来源
  /**
   * Width and height are 0 when absent. Integer math such as sourceWidth / sourceHeight would then
   * throw ArithmeticException, so check for 0 first.
   */
  private int sourceWidth;
  private int sourceHeight;
  /**
   * A String, so it stays null when the message carries no client file id.
   */
  private String clientFileId;

  public String getSmallImg() {
    return smallImg;
  }

  public void setSmallImg(String smallImg) {
    this.smallImg = smallImg;
  }

  public String getBigImg() {
    return bigImg;
  }

  public void setBigImg(String bigImg) {
    this.bigImg = bigImg;
  }

  public String getSourceImg() {
    return sourceImg;
  }

  public void setSourceImg(String sourceImg) {
    this.sourceImg = sourceImg;
  }

  public long getBigLenth() {
    return bigLenth;
  }

  public void setBigLenth(long bigLenth) {
    this.bigLenth = bigLenth;
  }

  public long getSmallLenth() {
    return smallLenth;
  }

  public void setSmallLenth(long smallLenth) {
    this.smallLenth = smallLenth;
  }

  public long getSourceLenth() {
    return sourceLenth;
  }

  public void setSourceLenth(long sourceLenth) {
    this.sourceLenth = sourceLenth;
  }

  public String getFileIdentity() {
    return fileIdentity;
  }

  public void setFileIdentity(String fileIdentity) {
    this.fileIdentity = fileIdentity;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public int getFileSource() {
    return fileSource;
  }

  public void setFileSource(int fileSource) {
    this.fileSource = fileSource;
  }

  public int getSourceWidth() {
    return sourceWidth;
  }

  public void setSourceWidth(int sourceWidth) {
    this.sourceWidth = sourceWidth;
  }

  public int getSourceHeight() {
    return sourceHeight;
  }

  public void setSourceHeight(int sourceHeight) {
    this.sourceHeight = sourceHeight;
  }

  public String getClientFileId() {
    return clientFileId;
  }

  public void setClientFileId(String clientFileId) {
    this.clientFileId = clientFileId;
  }

  /**
   * String fields are wrapped in quotes, so a null image or name prints as 'null'. The numeric
   * fields print bare, for example bigLenth=0 when the key was missing.
   */
  @Override
  public String toString() {
    return "MT865ImageUploadSuccessfulMessage{" +
        "smallImg='" + smallImg + '\'' +
        ", bigImg='" + bigImg + '\'' +
        ", sourceImg='" + sourceImg + '\'' +
        ", bigLenth=" + bigLenth +
        ", smallLenth=" + smallLenth +
        ", sourceLenth=" + sourceLenth +
        ", fileIdentity='" + fileIdentity + '\'' +
        ", fileName='" + fileName + '\'' +
        ", fileSource=" + fileSource +
        ", sourceWidth=" + sourceWidth +
        ", sourceHeight=" + sourceHeight +
        ", clientFileId='" + clientFileId + '\'' +
        ", mt='" + mt + '\'' +
        ", mid=" + mid +
        ", mst=" + mst +
        ", vcs=" + vcs +
        ", rph=" + rph +
        ", tm=" + tm +
        '}';
  }
  
}
