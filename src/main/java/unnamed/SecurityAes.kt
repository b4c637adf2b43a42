package unnamed

typealias SecurityAes = com.rallator.trotpick.utils.SecurityAes
