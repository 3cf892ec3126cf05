/*
 * Hilt bindings for the app-wide singletons: the preferences store, the Room database with its
 * DAOs, the OkHttp client and the Retrofit service built on that client. The client holds the
 * persistent cookie jar and the interceptor chain, which needs the endpoint manager and the device
 * fingerprint holder. The service reads the endpoint manager's base URL once, when the singleton
 * is built, because Retrofit fixes its base URL at that point. Requests then pass through the
 * interceptors described on okHttpClient.
 */
package com.evbevia.app.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.room.Room
import com.evbevia.app.data.local.AppDatabase
import com.evbevia.app.data.local.FavoriteDao
import com.evbevia.app.data.local.ProductDao
import com.evbevia.app.data.local.RecentlyViewedDao
import com.evbevia.app.data.remote.ApiEndpointManager
import com.evbevia.app.data.remote.CsrfInterceptor
import com.evbevia.app.data.remote.DeviceFpHolder
import com.evbevia.app.data.remote.DeviceFpInterceptor
import com.evbevia.app.data.remote.EndpointFailoverInterceptor
import com.evbevia.app.data.remote.EndpointRewriteInterceptor
import com.evbevia.app.data.remote.PersistentCookieJar
import com.evbevia.app.data.remote.PharmaApiService
import com.evbevia.app.data.remote.RetryInterceptor
import com.evbevia.app.data.remote.UserAgentInterceptor
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * One DataStore for the preferences file named settings; the singleton scope matters because
     * DataStore allows only one active instance per file in a process.
     */
    @Provides @Singleton
    fun dataStore(@ApplicationContext context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create(produceFile = { context.preferencesDataStoreFile("settings") })

    /**
     * Database file evbevia.db; no migration is registered on the builder, so Room fails when it
     * opens a database whose schema version has changed.
     */
    @Provides @Singleton
    fun database(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "evbevia.db").build()

    /**
     * These DAO providers carry no scope, so each injection calls the accessor on the one shared
     * database.
     */
    @Provides fun productDao(db: AppDatabase): ProductDao = db.productDao()
    @Provides fun favoriteDao(db: AppDatabase): FavoriteDao = db.favoriteDao()
    @Provides fun recentlyViewedDao(db: AppDatabase): RecentlyViewedDao = db.recentlyViewedDao()

    /**
     * Outermost first: requests to a known mirror go to the active one, get the app's headers and
     * the CSRF token; a failing GET is retried, then tried on the other mirrors.
     */
    @Provides @Singleton
    fun okHttpClient(cookieJar: PersistentCookieJar, endpoints: ApiEndpointManager, deviceFpHolder: DeviceFpHolder): OkHttpClient =
        OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .addInterceptor(EndpointRewriteInterceptor(endpoints))
            .addInterceptor(UserAgentInterceptor())
            .addInterceptor(DeviceFpInterceptor { deviceFpHolder.fingerprint })
            .addInterceptor(CsrfInterceptor(cookieJar, endpoints))
            .addInterceptor(EndpointFailoverInterceptor(endpoints))
            .addInterceptor(RetryInterceptor())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

    /**
     * Retrofit requires a base URL that ends in a slash, hence the appended "/". The Json setting
     * ignoreUnknownKeys lets replies carry extra fields without failing decoding. The service is
     * built on the injected client, so it uses the same cookie jar and interceptors.
     */
    @Provides @Singleton
    fun pharmaApiService(client: OkHttpClient, endpoints: ApiEndpointManager): PharmaApiService =
        Retrofit.Builder()
            .baseUrl(endpoints.baseUrl() + "/")
            .client(client)
            .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(PharmaApiService::class.java)
}
