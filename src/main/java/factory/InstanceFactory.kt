/*
 * A javax.inject Provider whose get returns any value, possibly null.
 */
package factory

import javax.inject.Provider

interface InstanceFactory : Provider<Any?>
