// Stand-in for Expo image manipulator's resize options (its source needs the Expo build).
package expo.modules.imagemanipulator

class ResizeOptions(val width: Int?, val height: Int?)
