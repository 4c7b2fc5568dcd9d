/*
 * Kinds of image-analysis task that progress is reported for.
 */
package app.classify;

public enum TaskType {
    Classification,
    Image2Text,
    FaceRecognition,
}
