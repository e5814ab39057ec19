/*
 * Callback that delivers an upload result as a single int.
 */
package cn.pelbedex.xczxapp.listener;

public interface UploadListener {
    /**
     *
     * @param result:上传结果
     */
    void uploadResult(int result);

}
