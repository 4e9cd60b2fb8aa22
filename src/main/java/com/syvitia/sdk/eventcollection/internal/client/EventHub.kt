package com.syvitia.sdk.eventcollection.internal.client

import android.app.Application
import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.AWSGameKinesisStream
import com.syvitia.sdk.eventcollection.internal.AWSSDKKinesisStream
import com.syvitia.sdk.eventcollection.internal.IGGEventCollectionDefaultCompatProxy
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.bean.StreamConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventLevelFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventNameFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.DeviceEventTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.FlushTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.FlushingCycleTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import com.syvitia.util.DeviceUtil
import com.syvitia.util.LocalStorage
import com.syvitia.util.LogUtils
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds the three clients. The default ("plan B") client exists from initDefaultClient on; the SDK
 * and game clients are built by init from the event-collection part of the remote config. Client
 * hooks run on the EventCollectionExcutor, after the client is published.
 */
class EventHub private constructor() {

    @Volatile
    private var proxy: IGGEventCollectionCompatProxy = IGGEventCollectionDefaultCompatProxy()

    /**
     * Filters, triggers and the context provider keep the proxy they are built with. They get this
     * one, which always asks the current proxy, so setProxy reaches them too.
     */
    private val currentProxy = object : IGGEventCollectionCompatProxy {
        override fun getIGGID(): String? = proxy.getIGGID()
        override fun getGameId(): String? = proxy.getGameId()
    }

    private val provider = EventPacketContextProvider(currentProxy)

    @Volatile
    var defaultClient: EventHubClient? = null
        private set

    @Volatile
    private var sdkClient: EventHubClient? = null

    @Volatile
    private var gameEventClient: EventHubClient? = null

    /**
     * The last game id and IGG id the clients were told of; kept across runs, so a restart is not
     * taken for a change. Null until init has built the SDK and game clients.
     */
    @Volatile
    private var idProfile: LocalStorage? = null

    /** At most one id check waits on the executor at a time. */
    private val idCheckPending = AtomicBoolean(false)

    /**
     * Read on the executor for each internal event; a login seen here reaches the clients' id hooks.
     */
    val internalClient: EventHubClient?
        get() {
            postIdCheck()
            return sdkClient
        }

    fun getGameClient(): EventHubClient? {
        postIdCheck()
        return gameEventClient
    }

    fun setProxy(proxy: IGGEventCollectionCompatProxy) {
        this.proxy = proxy
        postIdCheck()
    }

    /**
     * Deletes the game client's unsent events.
     */
    fun purgeBuffer() {
        EventCollectionExcutor.instance().execute(Runnable {
            gameEventClient?.purgeBuffer()
        })
    }

    /**
     * Builds the plan-B client, which needs no remote config: built-in stream, a flush after every
     * event but the daily device event, no filters. At its init it sends what a previous run left.
     */
    @Synchronized
    fun initDefaultClient(application: Application) {
        val triggerManager = UploadingTrigger()
        triggerManager.addTrigger(FlushTrigger())
        val client = DefaultEventHubClient(EventCollectionConfig.Mode.Normal, triggerManager, null, provider,
                null, DeviceUtil.getAppVersionName(application))
        defaultClient = client
        EventCollectionExcutor.instance().execute(Runnable {
            client.onEventHubInit()
        })
    }

    /**
     * Builds the SDK and game clients from the event-collection config (the "event_collection"
     * object of the remote config). Without a config only the plan-B client works.
     */
    @Synchronized
    fun init(eventCollectionConfig: JSONObject?) {
        if (eventCollectionConfig == null) {
            LogUtils.w(TAG, "no event collection config, only the plan B client is available")
            return
        }
        val application = IGGSDKFundamental.sharedInstance().application
        if (application == null) {
            LogUtils.e(TAG, "no application, event collection not inited")
            return
        }
        val config = EventCollectionConfig.parse(eventCollectionConfig)
        val gameVersionName = DeviceUtil.getAppVersionName(application)

        val sdkTriggerManager = UploadingTrigger()
        sdkTriggerManager.addTrigger(FlushingCycleTrigger(application, EventHubClientType.SDK, currentProxy, config.limit, config.limitWithIGGID))
        sdkTriggerManager.addTrigger(DeviceEventTrigger())
        val sdk = SDKEventHubClient(config.mode, createStream(config.sdkStream, false), sdkTriggerManager,
                createFilters(config), provider, config.ip, gameVersionName)

        val gameTriggerManager = UploadingTrigger()
        gameTriggerManager.addTrigger(FlushingCycleTrigger(application, EventHubClientType.GAME, currentProxy, config.limit, config.limitWithIGGID))
        val game = GameEventHubClient(config.mode, createStream(config.gameStream, true), gameTriggerManager,
                createFilters(config), provider, config.ip, gameVersionName)

        // Published before the hooks run: the SDK client's init pushes the device event through
        // internalClient.
        sdkClient = sdk
        gameEventClient = game
        idProfile = LocalStorage(application, ID_PROFILE)
        EventCollectionExcutor.instance().execute(Runnable {
            sdk.onEventHubInit()
            game.onEventHubInit()
            checkIds()
        })
    }

    /**
     * Drops all clients; events pushed afterwards are lost until the clients are built again.
     */
    @Synchronized
    fun release() {
        defaultClient = null
        sdkClient = null
        gameEventClient = null
        idProfile = null
    }

    private fun createStream(config: StreamConfig?, game: Boolean): IStreamService? {
        if (config == null) {
            LogUtils.w(TAG, "no stream configured, game: $game")
            return null
        }
        // An unknown region name makes the stream throw while it is built.
        return try {
            if (game) AWSGameKinesisStream(config) else AWSSDKKinesisStream(config)
        } catch (e: IllegalArgumentException) {
            LogUtils.e(TAG, "", e)
            null
        }
    }

    private fun createFilters(config: EventCollectionConfig): ArrayList<EventFilter> {
        val filters = ArrayList<EventFilter>()
        filters.add(EventLevelFilter(currentProxy, config.limit, config.limitWithIGGID))
        filters.add(EventNameFilter(currentProxy, config.limit, config.limitWithIGGID))
        return filters
    }

    private fun postIdCheck() {
        if (idProfile == null || !idCheckPending.compareAndSet(false, true)) {
            return
        }
        EventCollectionExcutor.instance().execute(Runnable {
            idCheckPending.set(false)
            checkIds()
        })
    }

    /**
     * Runs on the executor. A new non-empty game id or IGG id is handed to every client; the first
     * IGG id ever seen counts as a change from null. The first game id is only noted: the device
     * event of the SDK client's init already carries it.
     */
    private fun checkIds() {
        val profile = idProfile ?: return
        val clients = listOfNotNull(defaultClient, sdkClient, gameEventClient)

        val gameId = currentProxy.getGameId()
        val olderGameId = profile.readString(LAST_GAME_ID)
        if (gameId != null && gameId.isNotEmpty() && gameId != olderGameId) {
            profile.writeString(LAST_GAME_ID, gameId)
            if (olderGameId != null) {
                for (client in clients) {
                    client.onGameIdChanged(olderGameId, gameId)
                }
            }
        }

        val iggId = currentProxy.getIGGID()
        val olderIGGId = profile.readString(LAST_IGG_ID)
        if (iggId != null && iggId.isNotEmpty() && iggId != olderIGGId) {
            profile.writeString(LAST_IGG_ID, iggId)
            for (client in clients) {
                client.onIGGIdChanged(olderIGGId, iggId)
            }
        }
    }

    companion object {
        private const val TAG = "EventHub"
        private const val ID_PROFILE = "event_hub_ids.profile"
        private const val LAST_GAME_ID = "last_game_id"
        private const val LAST_IGG_ID = "last_igg_id"

        private var instance: EventHub? = null

        @JvmStatic
        @Synchronized
        fun sharedInstance(): EventHub {
            if (instance == null) {
                instance = EventHub()
            }
            return instance!!
        }
    }
}
