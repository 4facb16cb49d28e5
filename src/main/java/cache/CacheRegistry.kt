package cache

import imagepipeline.EncodedPicture

/** The cached pictures by key. */
class CacheRegistry : HashMap<Any, EncodedPicture?>()
