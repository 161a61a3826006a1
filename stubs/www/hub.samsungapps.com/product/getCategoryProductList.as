[
 {"title": "Street Racer", "package": "com.gameloft.android.GAND.GloftRACE", "publisher": "Gameloft", "icon": "http://hub.samsungapps.com/img/racer.png"},
 {"title": "Block Drop", "package": "com.ea.android.blocks", "publisher": "EA", "icon": "http://hub.samsungapps.com/img/blocks.png"},
 {"title": "Home Run Star", "package": "com.com2us.homerun", "publisher": "Com2us", "icon": "http://hub.samsungapps.com/img/homerun.png"}
]
