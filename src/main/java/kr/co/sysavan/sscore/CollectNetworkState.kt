package kr.co.sysavan.sscore

/**
 * Each network state emitted is handed to NetworkStateCollector in emission order.
 */
suspend fun collectNetworkState() {

    // StateFlow 수집은 끝나지 않으므로 취소될 때까지 여기서 suspend 된다
    NetworkUtils.connectedState.collect(NetworkStateCollector.instance)
}
