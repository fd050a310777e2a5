package com.ixsarex.yuanke.expand

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/** Lets Glide's annotation processor generate GlideApp in this package. */
@GlideModule
class YKGlideModule : AppGlideModule()
