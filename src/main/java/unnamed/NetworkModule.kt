package unnamed

typealias NetworkModule = com.rallator.trotpick.network.NetworkModule
